package com.ironsource.environment.d;

import java.util.List;

import collections.ListFactory;

public final class a_2 {
  final List<String> a = ListFactory.ofAll(new String[]{"asid", "lat"});
}

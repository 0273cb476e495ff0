package com.ironsource.environment.b;

import java.util.List;

import collections.ListFactory;

public final class a_2 {
    final List<String> a = ListFactory.ofSingle("asid");
}

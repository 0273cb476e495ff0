/*
 * Holds a fixed, immutable one-element list containing "asid".
 */
package com.ironsource.environment.b;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class a_2 {
    final List<String> a = CollectionsKt.listOf("asid");
}

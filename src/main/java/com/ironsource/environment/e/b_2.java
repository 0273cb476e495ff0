/*
 * Builds a JSONObject by passing a copied key list to j_2's static reader. It then replaces the
 * "md" entry with the helper's result whenever that result is not null.
 */
package com.ironsource.environment.e;

import com.ironsource.environment.j_2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class b_2 {
  /**
   * Copied into an ArrayList, so this object gets its own list, separate from the source.
   */
  private final ArrayList<String> a = new ArrayList<>(new a_2().a);

  public b_2() {
    // the instance is not kept; data is read through the static accessor
    new j_2();
  }

  public final JSONObject a() throws JSONException {
    JSONObject data = j_2.a(this.a);
    // Throws if the reader returned null, so the code below always works on an object.
    Intrinsics.checkNotNullExpressionValue(data, "mGlobalDataReader.getDataByKeys(mTokenKeyList)");
    JSONObject md = data.optJSONObject("md");
    JSONObject mdFlattened = com.ironsource.environment.c.b_2.a(md);
    // When the helper returns null, the original "md" value stays in place.
    if (mdFlattened != null) {
      data.put("md", mdFlattened);
    }

    return data;
  }
}

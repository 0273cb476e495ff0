package com.google.firebase.encoders;

import encoding.FieldDescriptor;

import java.io.IOException;

/**
 * Receives the individual field values while an object is being encoded.
 */
public interface c_2 {

  /** Adds a property with an object value to the context. */
  c_2 f(FieldDescriptor field, Object value)
      throws IOException;

  /** Adds a property with boolean value to the context. */
  c_2 a(FieldDescriptor field, boolean value) throws IOException;

  /** Adds a property with int value to the context. */
  c_2 b(FieldDescriptor field, int value) throws IOException;

  /** Adds a property with long value to the context. */
  c_2 c(FieldDescriptor field, long value) throws IOException;
}

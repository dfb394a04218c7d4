/*
 * Stands in for a throwable whose cause chain cannot be serialized. It keeps the wrapped
 * throwable's message but not its type or stack trace. It walks the cause chain, keeping each
 * serializable cause as it is and wrapping each non-serializable one in another surrogate,
 * recursively.
 */
package com.alvelix.slauncher.android.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class SurrogateSerializableThrowable extends Throwable {

  private static final long serialVersionUID = 1L;

  /**
   * Leaves message and cause unset.
   */
  protected SurrogateSerializableThrowable() {
  };

  public SurrogateSerializableThrowable(Throwable toBeSerialized) {
    super(toBeSerialized.getMessage());
    Throwable cause = toBeSerialized.getCause();
    if (cause != null)
      if (!isSerializable(cause))
        this.initCause(new SurrogateSerializableThrowable(cause));
      else
        this.initCause(cause);
  }

  static boolean isSerializable(Throwable cause) {
    boolean serializable = false;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      // Serializability is tested by actually writing the throwable to an in-memory stream. A
      // NotSerializableException anywhere in its graph is an IOException and leaves the result
      // false.
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(cause);
      serializable = true;
    } catch (IOException e) {
      // Nothing to do, just return false
    }
    return serializable;
  }
}

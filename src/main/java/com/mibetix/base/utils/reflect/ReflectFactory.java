/*
 * Creates MethodInvoker instances for a target object and method name through a single static
 * method.
 */
package com.mibetix.base.utils.reflect;

public final class ReflectFactory {
  static ReflectFactory instance = new ReflectFactory();

  public static Reflect.MethodInvoker createInvoker(Object object, String methodName) {
    return new Reflect.MethodInvoker(object, methodName);
  }
}

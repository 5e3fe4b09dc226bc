/* Stand-in for the native library megface: the liveness SDK loads it; its engines are the Java
 * stand-ins of com.megvii.lv5.lib.jni under stubs/. Nothing is exported. */

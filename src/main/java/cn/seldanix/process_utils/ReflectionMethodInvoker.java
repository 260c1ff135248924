package cn.seldanix.process_utils;

import java.lang.reflect.Method;

// 通过反射调用动态加载类的实例方法
public class ReflectionMethodInvoker {

    private Class<?> mTargetClass;
    private Object mTargetInstance;

    public ReflectionMethodInvoker(Class<?> target_class, Object target_instance) {
        mTargetClass = target_class;
        mTargetInstance = target_instance;
    }

    public Method getMethod(String name, Class<?>... parameter_types) throws NoSuchMethodException {
        // Class.getMethod finds public methods only, inherited ones included.
        return mTargetClass.getMethod(name, parameter_types);
    }

    public Object invoke(Method method, Object... args) throws Exception {
        // An exception thrown by the method arrives wrapped in InvocationTargetException.
        return method.invoke(mTargetInstance, args);
    }

    public Object getTargetInstance() {
        return mTargetInstance;
    }
}

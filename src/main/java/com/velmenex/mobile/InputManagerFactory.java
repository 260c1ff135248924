package com.velmenex.mobile;

public class InputManagerFactory
{
    public InputManager create(NativeActivity activity)
    {
        // Returns a new default InputManager bound to the given activity on each call.
        return new InputManager(activity);
    }
}

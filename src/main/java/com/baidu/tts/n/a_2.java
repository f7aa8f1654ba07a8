/*
 * Returns a shallow copy from Object.clone(), or prints the stack trace and returns null when
 * cloning is refused.
 */
package com.baidu.tts.n;

public abstract class a_2 implements b_2 {

    public Object E() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

}

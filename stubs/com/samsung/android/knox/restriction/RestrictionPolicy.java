/*
 * Stand-in for Samsung Knox (com.samsung.android.knox), which no registry serves: with no licence
 * ever activated, every restriction call is refused as Knox refuses an unlicensed caller.
 */
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    public boolean allowFactoryReset(boolean allow) {
        throw new SecurityException("Knox licence not activated");
    }
}

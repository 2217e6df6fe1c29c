// Stand-in for the grantor permission library (com.github.dfqin:grantor, served only by JitPack, not
// by Maven Central): the listener told whether the asked permissions were granted.
package com.github.dfqin.grantor;

public interface PermissionListener {
    void permissionGranted(String[] permission);

    void permissionDenied(String[] permission);
}

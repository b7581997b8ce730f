// Stand-in for Minecraft's Options: the client's settings.
package net.minecraft.client;

public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** setCameraType */
    public void m_92157_(CameraType type) {
        cameraType = type;
    }
}

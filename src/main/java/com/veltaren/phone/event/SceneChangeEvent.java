/*
 * Carries the serial number of one changed scene as a message.
 */
package com.veltaren.phone.event;

public class SceneChangeEvent {

    public String sceneSerialNo;

    public SceneChangeEvent(String sceneSerialNo) {
        this.sceneSerialNo = sceneSerialNo;
    }


}

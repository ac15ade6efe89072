/*
 * Holds the reply to a controller protocol switch. The nested classes mirror controllerDto and its
 * device items, with Lombok accessors plus hand-written ones for the is-prefixed booleans.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * The result of switching a controller's protocol: the query code to poll, the state, and the
 * controller with its devices as they are after the switch.
 */
@Getter
@Setter
public class ProtocolSwitchResultBean {
    private String queryCode;
    private int actionStateType;
    private Controller controllerDto;

    @Getter
    @Setter
    public static class Controller {
        private String name;
        private List<DeviceItem> deviceItems;

        @Getter
        @Setter
        public static class DeviceItem {
            private String deviceSerialNo;
            private String deviceType;
            private String name;
            private int sort;
            private boolean isFavourite;
            private String imageUrl;
            private boolean isDisable;

            /**
             * Lombok names these booleans' getters isFavourite() and isDisable(); these methods
             * add isIsFavourite and isIsDisable, which keep the full field names.
             */
            public boolean isIsFavourite() {
                return isFavourite;
            }

            public boolean isIsDisable() {
                return isDisable;
            }
        }
    }
}

/*
 * Describes one floor of a house by id, serial numbers, name, type and creation time, and keeps
 * the list of rooms on it. The rooms list stays null until setRooms or addRoom supplies one, and
 * addRoom creates it on first use. getRoomNames builds a new list of names in room order and
 * returns an empty list when there are no rooms, so callers can loop over it without a null check.
 */
package com.veltaren.api.entity;

import java.util.ArrayList;
import java.util.List;

public class FloorBean {
    private Long id;
    private String floorSerialNo;
    private String houseSerialNo;
    private String floorName;
    private int type;
    private String createTime;
    private List<RoomBean> rooms;

    public FloorBean() {
    }

    /**
     * The room list is not set by this constructor and stays null.
     */
    public FloorBean(Long id, String floorSerialNo, String houseSerialNo, String floorName, int type, String createTime) {
        this.id = id;
        this.floorSerialNo = floorSerialNo;
        this.houseSerialNo = houseSerialNo;
        this.floorName = floorName;
        this.type = type;
        this.createTime = createTime;
    }

    public String getFloorSerialNo() {
        return this.floorSerialNo;
    }

    public void setFloorSerialNo(String floorSerialNo) {
        this.floorSerialNo = floorSerialNo;
    }

    public String getHouseSerialNo() {
        return this.houseSerialNo;
    }

    public void setHouseSerialNo(String houseSerialNo) {
        this.houseSerialNo = houseSerialNo;
    }

    public String getFloorName() {
        return this.floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<RoomBean> getRooms() {
        return rooms;
    }

    /**
     * Returns a fresh list on every call, so changing it does not affect rooms. A room with a null
     * name adds a null entry.
     */
    public List<String> getRoomNames() {
        List<String> names = new ArrayList<>();
        if (rooms == null || rooms.isEmpty()) {
            return names;
        }
        for (RoomBean room : rooms) {
            names.add(room.getRoomName());
        }
        return names;
    }

    public void setRooms(List<RoomBean> rooms) {
        this.rooms = rooms;
    }

    public void addRoom(RoomBean roomBean) {
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        rooms.add(roomBean);
    }
}

/*
 * Holds one scene as a flat record: its identifiers, display name and icon, two flags, an ordering
 * value, and the house and room it belongs to. Every field is private and is reached only through
 * the constructors or the paired accessors, which store and return values without checks or
 * conversion, so nulls and any int pass through unchanged. The empty constructor leaves references
 * null, the two flags false and the int fields 0. The full constructor fills all sixteen fields at
 * once.
 */
package com.veltaren.api.entity;

public class SceneBean {
    /**
     * Boxed, so unlike the int fields it can be null, for example on a bean built with the empty
     * constructor; unboxing it into a long then throws NullPointerException.
     */
    private Long id;
    private String sceneSerialNo;
    private String name;
    private String image;
    private boolean isFavourite;
    private boolean isHide;
    //此处根据后台返回的json中的 sceneType 进行定义
    private int sceneType;
    private int sort;
    private String houseSerialNo;
    private String houseName;
    private int linkType;
    private String roomSerialNo;
    private String roomName;
    /**
     * Kept as the text it was given; nothing here parses it or checks its format.
     */
    private String createTime;
    private String bingSceneSerialNo;
    private String createUserSerialNo;//创建者序列号;

    public SceneBean() {
    }

    /**
     * Arguments follow the order of the field declarations and include runs of adjacent String and
     * int parameters, so a swapped argument of the same type still compiles and is stored
     * silently.
     */
    public SceneBean(Long id, String sceneSerialNo, String name, String image, boolean isFavourite, boolean isHide, int sceneType, int sort, String houseSerialNo, String houseName, int linkType, String roomSerialNo, String roomName, String createTime, String bingSceneSerialNo, String createUserSerialNo) {
        this.id = id;
        this.sceneSerialNo = sceneSerialNo;
        this.name = name;
        this.image = image;
        this.isFavourite = isFavourite;
        this.isHide = isHide;
        this.sceneType = sceneType;
        this.sort = sort;
        this.houseSerialNo = houseSerialNo;
        this.houseName = houseName;
        this.linkType = linkType;
        this.roomSerialNo = roomSerialNo;
        this.roomName = roomName;
        this.createTime = createTime;
        this.bingSceneSerialNo = bingSceneSerialNo;
        this.createUserSerialNo = createUserSerialNo;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSceneSerialNo() {
        return this.sceneSerialNo;
    }

    public void setSceneSerialNo(String sceneSerialNo) {
        this.sceneSerialNo = sceneSerialNo;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The getIs/setIs prefix makes the accessor-derived property name isFavourite, matching the
     * field, whereas a plain boolean isFavourite() getter would give favourite.
     */
    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }

    public int getSceneType() {
        return this.sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getHouseSerialNo() {
        return this.houseSerialNo;
    }

    public void setHouseSerialNo(String houseSerialNo) {
        this.houseSerialNo = houseSerialNo;
    }

    public String getHouseName() {
        return this.houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomSerialNo() {
        return this.roomSerialNo;
    }

    public void setRoomSerialNo(String roomSerialNo) {
        this.roomSerialNo = roomSerialNo;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Returns the stored int as it is, with no normalization to 0 or 1, and 0 when it was never
     * set.
     */
    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public boolean getIsFavourite() {
        return this.isFavourite;
    }

    public boolean getIsHide() {
        return this.isHide;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBingSceneSerialNo() {
        return this.bingSceneSerialNo;
    }

    public void setBingSceneSerialNo(String bingSceneSerialNo) {
        this.bingSceneSerialNo = bingSceneSerialNo;
    }

    public String getCreateUserSerialNo() {
        return this.createUserSerialNo;
    }

    public void setCreateUserSerialNo(String createUserSerialNo) {
        this.createUserSerialNo = createUserSerialNo;
    }
}

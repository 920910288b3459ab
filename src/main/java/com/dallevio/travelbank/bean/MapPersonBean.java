/*
 * Describes one person shown on a map as a Serializable bean whose fields are set and read through
 * plain accessors with no checks. Identity is reduced to the userid field alone: equals and
 * hashCode both read it through getUserid, so collections treat beans with the same userid as the
 * same person whatever their other fields hold. The nested HeadPictureEntity groups four
 * picture-related strings and is reached through the head_picture field.
 */
package com.dallevio.travelbank.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 地图上的人员信息
 */
public class MapPersonBean implements Serializable {

	/**
	 * Fixed so serialized instances stay compatible while the fields change; altering it makes
	 * earlier serialized beans fail to load.
	 */
	private static final long serialVersionUID = 7296577453189720799L;
	private String username;//用户名
    private int lastlogintime;//最后登录时间
    private int geotable_id;//geotable表格id
    private String skill;//技能
    private String vocation;//职业
    private String see;//可见性
    private String tags;//标签
    /**
     * uid and userid are separate fields; only userid takes part in equals and hashCode, so two
     * beans with the same uid but different userid are unequal.
     */
    private int uid;//用户id
    private String province;//省份
    private String district;//区域
    private int userid;//个人用户id
    private String icon_style_id;//图标样式id
    private int distance;
    private int create_time;//创建geotable时间
    private int videocount;//视频多少
    private String address;//地址
    private String city;//城市
    private int gender;//性别
    private String title;//名称
    private int coord_type;//坐标
    private int type;//是否是人员
    private HeadPictureEntity head_picture;//图片
    private int weight;//权重
    /**
     * The list is kept by reference: setLocation stores the caller's list and getLocation returns
     * that same list, so changes made through either side show up in the bean.
     */
    private List<Double> location;//位置(经纬度)

    public int getVideocount() {
		return videocount;
	}

	public void setVideocount(int videocount) {
		this.videocount = videocount;
	}

	public void setUsername(String username) {
        this.username = username;
    }

    public void setLastlogintime(int lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public void setVocation(String vocation) {
        this.vocation = vocation;
    }

    public void setSee(String see) {
        this.see = see;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setGeotable_id(int geotable_id) {
        this.geotable_id = geotable_id;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setIcon_style_id(String icon_style_id) {
        this.icon_style_id = icon_style_id;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setHead_picture(HeadPictureEntity head_picture) {
        this.head_picture = head_picture;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoord_type(int coord_type) {
        this.coord_type = coord_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public String getUsername() {
        return username;
    }

    public int getLastlogintime() {
        return lastlogintime;
    }

    public String getSkill() {
        return skill;
    }

    public String getVocation() {
        return vocation;
    }

    public String getSee() {
        return see;
    }

    public String getTags() {
        return tags;
    }

    public int getUid() {
        return uid;
    }

    public String getProvince() {
        return province;
    }

    public int getGeotable_id() {
        return geotable_id;
    }

    public int getUserid() {
        return userid;
    }

    public String getDistrict() {
        return district;
    }

    public String getIcon_style_id() {
        return icon_style_id;
    }

    public int getCreate_time() {
        return create_time;
    }

    public HeadPictureEntity getHead_picture() {
        return head_picture;
    }

    public String getCity() {
        return city;
    }

    public int getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public int getCoord_type() {
        return coord_type;
    }

    public int getType() {
        return type;
    }

    public int getDistance() {
        return distance;
    }

    public int getWeight() {
        return weight;
    }

    public List<Double> getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain MapPersonBean even with the same userid, which keeps equals symmetric. For
        // example, two beans with userid 42 but distances 100 and 900 are equal, so a HashSet
        // keeps only the first one added.
        if (obj != null && this.getClass() == obj.getClass()) {
        	MapPersonBean person = (MapPersonBean) obj;
            return this.getUserid() == person.getUserid();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns userid itself so beans that are equal under equals always share a hash; because
        // userid has a setter, changing it while the bean sits in a HashSet or is a HashMap key
        // leaves it in the wrong bucket and lookups miss it.
        return getUserid();
    }

    /**
     * Static nested, so it is created without an enclosing MapPersonBean; it keeps default
     * identity equality, which MapPersonBean.equals never consults.
     */
    public static class HeadPictureEntity {
        private String imgid;
        private String big;
        private String mid;
        private String sml;

        public void setImgid(String imgid) {
            this.imgid = imgid;
        }

        public void setBig(String big) {
            this.big = big;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setSml(String sml) {
            this.sml = sml;
        }

        public String getImgid() {
            return imgid;
        }

        public String getBig() {
            return big;
        }

        public String getMid() {
            return mid;
        }

        public String getSml() {
            return sml;
        }
    }
}

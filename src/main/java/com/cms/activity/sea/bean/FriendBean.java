/*
 * Holds one friend's profile and per-friend settings as plain mutable fields, set and read through
 * getters and setters. conver copies most of them into a new SeaFirendInfoImpl model, renaming
 * several on the way (UserName becomes friendusername, Description becomes desc). Source,
 * MobilePhone, Email and State have no counterpart in conver, so they are lost when a bean is
 * converted.
 */
package com.cms.activity.sea.bean;

import com.cms.db.model.SeaFirendInfoImpl;

/**
 * Every field defaults to 0 or null until its setter is called, and conver copies those defaults
 * as they are.
 */
public class FriendBean {
    private int RowId;
    private int FriendId;
    private int UserId;
    private int FriendUserId;
    /**
     * Carries the friend's user name: conver writes it to friendusername, not to a field for the
     * owning user.
     */
    private String UserName;
    /**
     * Not copied by conver.
     */
    private String Source;
    private String RealName;
    /**
     * MobilePhone and Email are also left out of conver.
     */
    private String MobilePhone;
    private String Email;
    private String Avatar;
    private String AlbumBg;
    private int Sex;
    private String Birthday;
    private int Constellation;
    private String Profession;
    private String Hobby;
    private String Hometown;
    private String CurrentAddress;
    private String Description;
    /**
     * State is kept only on the bean; conver does not copy it.
     */
    private int State;
    private int IsDisturbed;
    private int IsSeeCircle;
    private int IsSeeMyCircle;
    private int BlacklistId;
    private int IsStar;
	
	public int getRowId() {
		return RowId;
	}
	public void setRowId(int rowId) {
		RowId = rowId;
	}
	public int getFriendId() {
		return FriendId;
	}
	public void setFriendId(int friendId) {
		FriendId = friendId;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public int getFriendUserId() {
		return FriendUserId;
	}
	public void setFriendUserId(int friendUserId) {
		FriendUserId = friendUserId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getMobilePhone() {
		return MobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getAvatar() {
		return Avatar;
	}
	public void setAvatar(String avatar) {
		Avatar = avatar;
	}
	public String getAlbumBg() {
		return AlbumBg;
	}
	public void setAlbumBg(String albumBg) {
		AlbumBg = albumBg;
	}
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public int getConstellation() {
		return Constellation;
	}
	public void setConstellation(int constellation) {
		Constellation = constellation;
	}
	public String getProfession() {
		return Profession;
	}
	public void setProfession(String profession) {
		Profession = profession;
	}
	public String getHobby() {
		return Hobby;
	}
	public void setHobby(String hobby) {
		Hobby = hobby;
	}
	public String getHometown() {
		return Hometown;
	}
	public void setHometown(String hometown) {
		Hometown = hometown;
	}
	public String getCurrentAddress() {
		return CurrentAddress;
	}
	public void setCurrentAddress(String currentAddress) {
		CurrentAddress = currentAddress;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public int getIsDisturbed() {
		return IsDisturbed;
	}
	public void setIsDisturbed(int isDisturbed) {
		IsDisturbed = isDisturbed;
	}
	public int getIsSeeCircle() {
		return IsSeeCircle;
	}
	public void setIsSeeCircle(int isSeeCircle) {
		IsSeeCircle = isSeeCircle;
	}
	public int getIsSeeMyCircle() {
		return IsSeeMyCircle;
	}
	public void setIsSeeMyCircle(int isSeeMyCircle) {
		IsSeeMyCircle = isSeeMyCircle;
	}
	public int getBlacklistId() {
		return BlacklistId;
	}
	public void setBlacklistId(int blacklistId) {
		BlacklistId = blacklistId;
	}
	public int getIsStar() {
		return IsStar;
	}
	public void setIsStar(int isStar) {
		IsStar = isStar;
	}
    /**
     * Builds a fresh SeaFirendInfoImpl on each call by copying field by field, so later changes to
     * this bean do not reach a model that was already returned. When a field is added here, it
     * must be mapped below by hand or it is dropped.
     */
    public SeaFirendInfoImpl conver(){
        SeaFirendInfoImpl to = new SeaFirendInfoImpl();

        // Reads the field directly while the other lines use getters; the result is the same only
        // because getRowId has no logic of its own.
        to.rowId = this.RowId;
        to.friendid = this.getFriendId();
        to.userid = this.getUserId() ;
        to.frienduserid = this.getFriendUserId() ;
        to.friendusername = this.getUserName() ;
        to.friendrealname = this.getRealName() ;
        to.isdisturbed = this.getIsDisturbed() ;
        to.isseecircle = this.getIsSeeCircle() ;
        to.isseemycircle = this.getIsSeeMyCircle() ;
        to.avatar = this.getAvatar();
        to.sex = this.getSex();
        to.blacklistid = this.getBlacklistId();
        // Description is stored in the model's desc field, not in a field named description.
        to.desc=this.getDescription();
        to.albumbg=this.getAlbumBg();
        to.isstar=this.getIsStar();
        to.birthday =this.getBirthday() ;
        to.constellation=this.getConstellation() ;
        to.profession =this.getProfession() ;
        to.hobby =this.getHobby() ;
        to.hometown =this.getHometown() ;
        to.currentaddress =this.getCurrentAddress() ;

        // String fields are shared by reference, which is harmless because Java strings are
        // immutable.
        return to;
    }
}

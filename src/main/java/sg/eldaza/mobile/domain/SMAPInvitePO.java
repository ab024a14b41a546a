/*
 * Holds one invite record with IDs, client details, a property address and state values, using
 * plain getters and setters. Unset int fields read as 0 and unset strings as null. It can be
 * written with Java serialization.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SMAPInvitePO implements Serializable {
	/**
	 * Since these IDs are primitive ints, an ID that was never set reads as 0 and cannot be told
	 * apart from a real 0.
	 */
	private int smapInviteId;
	private int agentUserId;
	private String clientName;
	private String clientMobile;
	private int homeFinanceId;
	private int ptUserId;
	private String ptAddress;
	/**
	 * No values for either state are defined here.
	 */
	private int redeemState;
	private int inviteState;
	/**
	 * A string status, kept apart from the two int state fields above.
	 */
	private String smapStatus;
	/**
	 * Stored as one string, not a list.
	 */
	private String members;

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public int getSmapInviteId() {
		return smapInviteId;
	}

	public void setSmapInviteId(int smapInviteId) {
		this.smapInviteId = smapInviteId;
	}

	public int getAgentUserId() {
		return agentUserId;
	}

	public void setAgentUserId(int agentUserId) {
		this.agentUserId = agentUserId;
	}

	public int getHomeFinanceId() {
		return homeFinanceId;
	}

	public void setHomeFinanceId(int homeFinanceId) {
		this.homeFinanceId = homeFinanceId;
	}

	public int getPtUserId() {
		return ptUserId;
	}

	public void setPtUserId(int ptUserId) {
		this.ptUserId = ptUserId;
	}

	public int getRedeemState() {
		return redeemState;
	}

	public void setRedeemState(int redeemState) {
		this.redeemState = redeemState;
	}

	public int getInviteState() {
		return inviteState;
	}

	public void setInviteState(int inviteState) {
		this.inviteState = inviteState;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientMobile() {
		return clientMobile;
	}

	public void setClientMobile(String clientMobile) {
		this.clientMobile = clientMobile;
	}

	public String getPtAddress() {
		return ptAddress;
	}

	public void setPtAddress(String ptAddress) {
		this.ptAddress = ptAddress;
	}

	public String getSmapStatus() {
		return smapStatus;
	}

	public void setSmapStatus(String smapStatus) {
		this.smapStatus = smapStatus;
	}
}

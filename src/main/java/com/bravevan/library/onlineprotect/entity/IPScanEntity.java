package com.bravevan.library.onlineprotect.entity;

/**
 * Holds one scanned device address with its identifiers; every field may be null.
 */
public class IPScanEntity {
	
	/** The ip. */
	private String ip;
	
	/** The uuid. */
	private String uuid;
	
	/** The stat uuid. */
	private String statUUID;

	private String mac;
	
	/**
	 * Instantiates a new iP scan entity.
	 *
	 * @param ip the ip
	 * @param uuid the uuid
	 */
	public IPScanEntity(String ip, String uuid) {
		this.ip = ip;
		this.uuid = uuid;
	}
	
	/**
	 * Instantiates a new iP scan entity.
	 *
	 * @param ip the ip
	 * @param uuid the uuid
	 * @param statUUID the stat uuid
	 */
	public IPScanEntity(String ip, String uuid, String statUUID) {
		this.ip = ip;
		this.uuid = uuid;
		this.statUUID = statUUID;
	}

	/**
	 * Instantiates a new iP scan entity.
	 *
	 * @param ip the ip
	 * @param uuid the uuid
	 * @param statUUID the stat uuid
	 * @param mac the mac
	 */
	public IPScanEntity(String ip, String uuid, String statUUID, String mac) {
		this.ip = ip;
		this.uuid = uuid;
		this.statUUID = statUUID;
		this.mac = mac;
	}
	
	/**
	 * Sets the ip.
	 *
	 * @param ip the new ip
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
	 * Gets the ip.
	 *
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}
	
	/**
	 * Sets the uuid.
	 *
	 * @param uuid the new uuid
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Gets the uuid.
	 *
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}
	
	/**
	 * Sets the stat uuid.
	 *
	 * @param statUUID the new stat uuid
	 */
	public void setStatUUID(String statUUID) {
		this.statUUID = statUUID;
	}
	
	/**
	 * Sets the mac.
	 *
	 * @param mac the new mac
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	/**
	 * Gets the mac.
	 *
	 * @return the mac
	 */
	public String getMac() {
		return mac;
	}
	
	/**
	 * Gets the stat uuid.
	 *
	 * @return the stat uuid
	 */
	public String getStatUUID() {
		return statUUID;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Produces "ip@uuid@statUUID"; a null statUUID becomes empty but a null ip or uuid prints
		// as "null", and mac is never included.
		return new StringBuilder().append(ip).append("@").append(uuid).append("@").append(statUUID == null ? "" : statUUID).toString();
	}
	
}

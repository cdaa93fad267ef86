/*
 * Builds the ICI transit-card message, carrying a card id, name, version, balance and records as
 * strings. The constructor sets the ICI command and base fields, turns each null argument into an
 * empty string and removes semicolons from the records. This matters because protocolToString
 * writes the five values, each followed by a semicolon, after the base part from
 * protocolToString0. toString writes the same five values without the base part.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 交通卡信息
 *
 */
public class ICI_V1  extends BaseProtocol_V1 {
	
	private static final long serialVersionUID = 1L;
	
	private String iid;
	
	private String iname;
	
	private String iversion;
	
	private String balance;
	
	private String irecords;
	

	public ICI_V1(String cityCode, String header, String signature, String id, String name, String version,String balance,String records) {
		super();
		super.setCommand(Protocols.ICI.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		// Null becomes empty, so a field writes as nothing rather than as null. Example: id null,
		// name "A", version "1", balance "5" and records "r1;r2" write ;A;1;5;r1r2; after the base
		// part.
		iid = (id == null ? "" : id);
		iname =  (name == null ? "" : name);
		iversion = (version == null ? "" : version);
		this.balance =  (balance == null ? "" : balance);
		// 去掉记录中的分隔符
		irecords = (records == null ? "" : records.replace(";", ""));
	}
	
	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		strBuffer.append(iid).append(";");
		strBuffer.append(iname).append(";");
		strBuffer.append(iversion).append(";");
		strBuffer.append(balance).append(";");
		strBuffer.append(irecords).append(";"); 
		
	}

	@Override
	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(iid).append(";");
		strBuffer.append(iname).append(";");
		strBuffer.append(iversion).append(";");
		strBuffer.append(balance).append(";");
		strBuffer.append(irecords).append(";");
		return strBuffer.toString();
	}

	public String getIid() {
		return iid;
	}

	/**
	 * Unlike the constructor, the setters store null and semicolons as given.
	 */
	public void setIid(String iid) {
		this.iid = iid;
	}

	public String getIname() {
		return iname;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}

	public String getIversion() {
		return iversion;
	}

	public void setIversion(String iversion) {
		this.iversion = iversion;
	}

	public String getIrecords() {
		return irecords;
	}

	public void setIrecords(String irecords) {
		this.irecords = irecords;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

}

package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.PersonInfo;

public class RUL_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = -2626736845020020474L;

	private PersonInfo person;

	@Override
	public void createProtocolWithString(String aStr) {
		if (!(aStr == null || "".equals(aStr))) {
			String[] fields = aStr.split(";");
			// A single field holds only the result; otherwise at least nine fields are needed:
			// token in field 6 and expiry in field 7, an empty expiry being read as 0.
			if (fields.length == 1) {
				this.person = new PersonInfo();
				person.setResult(fields[0]);
			} else {
				person = new PersonInfo(fields[1], fields[2], fields[3], fields[4],
						fields[6], Long.parseLong("".equals(fields[7]) ? "0"
								: fields[7]), fields[8]);
				person.setResult(fields[0]);
			}
		}
	}

	public PersonInfo getPerson() {
		return person;
	}

	public void setPerson(PersonInfo person) {
		this.person = person;
	}

}

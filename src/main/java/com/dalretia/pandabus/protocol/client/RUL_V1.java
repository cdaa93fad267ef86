package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.PersonInfo;

public class RUL_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = -2626736845020020474L;

	private PersonInfo person;

	@Override
	public void createProtocolWithString(String aStr) {
		if (!(aStr == null || "".equals(aStr))) {
			String[] gift = aStr.split(";");
			// A single field holds only the result; otherwise at least nine fields are needed:
			// token in field 6 and expiry in field 7, an empty expiry being read as 0.
			if (gift.length == 1) {
				this.person = new PersonInfo();
				person.setResult(gift[0]);
			} else {
				person = new PersonInfo(gift[1], gift[2], gift[3], gift[4],
						gift[6], Long.parseLong("".equals(gift[7]) ? "0"
								: gift[7]), gift[8]);
				person.setResult(gift[0]);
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

package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.PersonInfo;

public class ROUR_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = -3157604541022040768L;

	private PersonInfo person;

	public PersonInfo getPerson() {
		return person;
	}

	public void setPerson(PersonInfo person) {
		this.person = person;
	}

	@Override
	public void createProtocolWithString(String aStr) {
		if (!(aStr == null || "".equals(aStr))) {
			String[] gift = aStr.split(";");
			// A single field holds only the result; otherwise fields 0 to 7 are needed, field 4 is
			// not read, and an empty field 6 counts as 0.
			if (gift.length == 1) {
				this.person = new PersonInfo();
				person.setResult(gift[0]);
			} else {
				person = new PersonInfo(gift[1], gift[2], "", gift[3],
						gift[5], Long.parseLong("".equals(gift[6]) ? "0"
								: gift[6]), gift[7]);
				person.setResult(gift[0]);
			}
		}
	}
}

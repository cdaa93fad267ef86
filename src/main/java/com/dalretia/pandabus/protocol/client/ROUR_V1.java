/*
 * Parses a user reply into a PersonInfo: a lone field is only the result code, while longer
 * replies also fill the person's details.
 */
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
			String[] fields = aStr.split(";");
			if (fields.length == 1) {
				this.person = new PersonInfo();
				person.setResult(fields[0]);
			} else {
				// Field 4 is skipped and an empty string fills the third argument. At least eight
				// fields are needed; an empty field 6 is read as 0 before Long.parseLong.
				person = new PersonInfo(fields[1], fields[2], "", fields[3],
						fields[5], Long.parseLong("".equals(fields[6]) ? "0"
								: fields[6]), fields[7]);
				person.setResult(fields[0]);
			}
		}
	}
}

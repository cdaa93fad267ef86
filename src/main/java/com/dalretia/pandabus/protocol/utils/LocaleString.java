/*
 * Returns the Chinese or English text for each phrase. On every call it checks whether the default
 * locale's language is "zh", and any other language gets the English text. Because the check runs
 * per call, a change of default locale takes effect on the next call.
 */
package com.dalretia.pandabus.protocol.utils;

public class LocaleString {

	public static final String getStop_Left(){
		String s;
		if(Utils.getLanguage().equals("zh")){
			s = CNString.STOP_LEFT;
		}else{
			s = ENString.STOP_LEFT;
		}

		return s;
	}

	public static final String getMin_A_Bus(){
		String s;
		if(Utils.getLanguage().equals("zh")){
			s = CNString.TIME_A_BUS;
		}else{
			s = ENString.TIME_A_BUS;
		}

		return s;
	}

	
	public static final String getKm(){
		String s;
		if(Utils.getLanguage().equals("zh")){
			s = CNString.KM;
		}else{
			s = ENString.KM;
		}

		return s;
	}


	public static final String getMeter(){
		String s;
		if(Utils.getLanguage().equals("zh")){
			s = CNString.M;
		}else{
			s = ENString.M;
		}

		return s;
	}

}

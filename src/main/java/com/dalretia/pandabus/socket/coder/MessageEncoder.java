/*
 * Turns outgoing protocol objects into the frame layout the decoder reads: a magic int, the body
 * length, the command code and the UTF-8 body. A heartbeat becomes a frame with length 0 and
 * command 0, which the decoder consumes without emitting anything. Each listed message type gives
 * its command number through getCommand and appends its text to a shared StringBuffer through
 * protocolToString. The encoder then measures that text, writes it and sends the whole frame as
 * one buffer.
 */
package com.dalretia.pandabus.socket.coder;

import com.dalretia.pandabus.protocol.ASC_V1;
import com.dalretia.pandabus.protocol.CPW_V1;
import com.dalretia.pandabus.protocol.CUN_V1;
import com.dalretia.pandabus.protocol.GLD_V1;
import com.dalretia.pandabus.protocol.GNI_V1;
import com.dalretia.pandabus.protocol.GNRS_V1;
import com.dalretia.pandabus.protocol.GNSLD_V1;
import com.dalretia.pandabus.protocol.GNS_V1;
import com.dalretia.pandabus.protocol.GPOI_V1;
import com.dalretia.pandabus.protocol.GPW_V1;
import com.dalretia.pandabus.protocol.GRLD_V1;
import com.dalretia.pandabus.protocol.GRL_V1;
import com.dalretia.pandabus.protocol.GRS_V1;
import com.dalretia.pandabus.protocol.GSC_V1;
import com.dalretia.pandabus.protocol.GSL_V1;
import com.dalretia.pandabus.protocol.GSRL_V1;
import com.dalretia.pandabus.protocol.Hearbeat;
import com.dalretia.pandabus.protocol.ICI_V1;
import com.dalretia.pandabus.protocol.OUR_V1;
import com.dalretia.pandabus.protocol.ULO_V1;
import com.dalretia.pandabus.protocol.UL_V1;
import com.dalretia.pandabus.protocol.UR_V1;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MessageEncoder extends ProtocolEncoderAdapter{

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
			throws Exception {
		  StringBuffer strBuffer = new StringBuffer();    
	       
	        int command = -1;
	        // Auto-expand lets a body larger than the initial 2048 bytes grow the buffer instead
	        // of overflowing it.
	        IoBuffer buffer = IoBuffer.allocate( 2048 );
	        buffer.setAutoExpand( true );
	        buffer.setAutoShrink( true );
	        // The decoder compares this first int with its magic constant and closes the session
	        // on a mismatch.
	        buffer.putInt(0xbabe);      
	       if(message instanceof Hearbeat) {       
	        	// Length 0 and then command 0: the decoder computes a msgLen of 4, reads the zero
	        	// code and writes no output.
	        	buffer.putInt(0);
	        	buffer.putInt(0); 
	        }else{ 
	        	 
		        // The branches differ only in the cast, and a new protocol class needs its own
		        // branch here to get its command and body written.
		        if(message instanceof ASC_V1){
					ASC_V1 asc = (ASC_V1) message;	
					command = asc.getCommand();
					asc.protocolToString (strBuffer);
				}else if(message instanceof GNS_V1){
					GNS_V1 gns = (GNS_V1) message;	
					command = gns.getCommand();
					gns.protocolToString (strBuffer);
				}else if(message instanceof GPOI_V1){
					GPOI_V1 gpoi = (GPOI_V1) message;	
					command = gpoi.getCommand();
					gpoi.protocolToString (strBuffer);
				}else if(message instanceof GRL_V1){					
					GRL_V1 grl = (GRL_V1) message;
					command = grl.getCommand();
					grl.protocolToString (strBuffer);
				}else if(message instanceof GNI_V1){					
					GNI_V1 gni = (GNI_V1) message;
					command = gni.getCommand();
					gni.protocolToString (strBuffer);
				}else if(message instanceof GRS_V1){
					GRS_V1 grs = (GRS_V1) message;
					command = grs.getCommand();
					grs.protocolToString (strBuffer);
				}else if(message instanceof GSL_V1){
					GSL_V1 gsl = (GSL_V1) message;
					command = gsl.getCommand();
					gsl.protocolToString (strBuffer);
				}else if(message instanceof GNRS_V1){
					GNRS_V1 gnrs = (GNRS_V1) message;
					command = gnrs.getCommand();
					gnrs.protocolToString (strBuffer);
				}else if(message instanceof GLD_V1){
					GLD_V1 gld = (GLD_V1) message;
					command = gld.getCommand();
					gld.protocolToString (strBuffer);
				}else if(message instanceof GRLD_V1){					
					GRLD_V1 grld = (GRLD_V1) message;
					command = grld.getCommand();
					grld.protocolToString (strBuffer);
				}else if(message instanceof GSRL_V1){
					GSRL_V1 gsrl = (GSRL_V1) message;
					command = gsrl.getCommand();
					gsrl.protocolToString (strBuffer);
				}else if(message instanceof UL_V1){					
					UL_V1 ul = (UL_V1) message;
					command = ul.getCommand();
					ul.protocolToString (strBuffer);
				}else if(message instanceof UR_V1){
					UR_V1 ur = (UR_V1) message;
					command = ur.getCommand();
					ur.protocolToString (strBuffer);
				}else if(message instanceof GSC_V1){				
					GSC_V1 gsc = (GSC_V1) message;
					command = gsc.getCommand();
					gsc.protocolToString (strBuffer);
				}else if(message instanceof OUR_V1){
					OUR_V1 our = (OUR_V1) message;
					command = our.getCommand();
					our.protocolToString (strBuffer);
				}else if(message instanceof CUN_V1){
					CUN_V1 cun = (CUN_V1) message;
					command = cun.getCommand();
					cun.protocolToString (strBuffer);
				}else if(message instanceof ULO_V1){
					ULO_V1 ulo = (ULO_V1) message;
					command = ulo.getCommand();
					ulo.protocolToString (strBuffer);
				}else if(message instanceof CPW_V1){
					CPW_V1 cpw = (CPW_V1) message;
					command = cpw.getCommand();
					cpw.protocolToString (strBuffer);
				}else if(message instanceof GPW_V1){				
					GPW_V1 gpw = (GPW_V1) message;
					command = gpw.getCommand();
					gpw.protocolToString (strBuffer);
				}else if(message instanceof GNSLD_V1){	
					GNSLD_V1 gnsld = (GNSLD_V1) message;
					command = gnsld.getCommand();
					gnsld.protocolToString (strBuffer);
				}else if(message instanceof ICI_V1){
					ICI_V1 ici = (ICI_V1) message;
					command = ici.getCommand();
					ici.protocolToString (strBuffer);
				}
		        
		        String msg = strBuffer.toString();
		        // The length field must count encoded bytes, not characters: a body of two Chinese
		        // characters is 6 UTF-8 bytes, so 6 is written.
		        byte[] msgBytes = msg.getBytes(Charset.forName("UTF-8"));
		        // Length comes before command because the decoder reads bodyLen first and then the
		        // code, and bodyLen leaves out the 4-byte command.
		        buffer.putInt(msgBytes.length);
		        buffer.putInt(command);
		        buffer.put(msgBytes);
	        }

	        // flip sets the limit to the bytes written and rewinds to position 0, so the session
	        // sends exactly the frame.
	        buffer.flip();
	        out.write(buffer);
	        
	    }
	
    
}

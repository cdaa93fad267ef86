/*
 * Splits a cumulative MINA byte stream into frames of a 4-byte magic flag, a 4-byte body length, a
 * 4-byte command code and a UTF-8 body, and emits each frame as an Object[] of the Integer code
 * and the body String. A wrong flag or an impossible length closes the session at once. An
 * incomplete frame rewinds to the mark, so the base decoder waits for more bytes.
 */
package com.dalretia.pandabus.socket.coder;

import com.dalretia.pandabus.util.Constants;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MessageDecoder extends CumulativeProtocolDecoder{

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
	       if (in.remaining() >= 4) {
	            in.mark();
	            long headerflag = in.getUnsignedInt();
	          
	            if (headerflag!=Constants.MAGIC_CODE) {
	                session.close(true);
	                return false;
	            }

	            if (in.remaining() >= 4) {
	                int bodyLen = in.getInt();
	                // The upper bound keeps bodyLen + 4 from overflowing an int.
	                if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - 4) {
	                    session.close(true);
	                    return false;
	                }
	                // msgLen counts what must follow the length field: for a bodyLen of 10 it is
	                // 14, so 14 bytes must remain.
	                int msgLen = bodyLen + 4; // bodyLen + commandCode(4byte)   
	                int ioBodyLen = in.remaining();  
	                if (msgLen <= ioBodyLen) { // 消息半包处理
	                    int code = in.getInt();
	                    
	                    if(code == 0x00){
	                    	// heart beat  	
	                    }else{
	                    	byte b[] = new byte[msgLen - 4];
	                    	in.get(b, 0, b.length);
	                        // command code, message body
	                        out.write(new Object[] {
	                        		code,
	                        		new String(b, Charset.forName("UTF-8"))
	                        });
	                    }
	                   
	                    // Returning true makes the base decoder call again for the next frame in
	                    // the buffer; returning false with nothing left ends this round.
	                    if (in.remaining() > 0) {
	                        return true; 
	                    }
	                } else {
	                    in.reset();// 消息半包
	                }
	            } else {
	                in.reset();// 消息半包
	            }
	        }
	        return false;
		
		}

}

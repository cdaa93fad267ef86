package com.dalretia.pandabus.ui.exception;

/**
 * this exception is thrown when the token is invalid.
 */
public class TokenInValidException extends Exception{
    
    /**
     * A checked exception, so callers must catch it or declare it.
     */
    public TokenInValidException(String msg){
        super(msg);
    }

    /**
     * Keeps the given exception as the cause.
     */
    public TokenInValidException(Exception ex){
        super(ex);
    }
    
    public TokenInValidException(String msg, Exception ex){
        super(msg, ex);
    }

}

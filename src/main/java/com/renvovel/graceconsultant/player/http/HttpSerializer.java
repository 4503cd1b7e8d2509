/*
 * Turns objects into body strings under a content type and parses strings back into a model class.
 */
package com.renvovel.graceconsultant.player.http;

public interface HttpSerializer {
	public String getContentType() ;
	public String serialize(Object data ) ;
	public Object deserialize(String data, Class model) ;
}

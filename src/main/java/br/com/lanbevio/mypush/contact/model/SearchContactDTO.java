/*
 * Parameters for a paged, filtered and ordered contact search. setDesc and setAsc store the "desc"
 * or "asc" direction in type.
 */
package br.com.lanbevio.mypush.contact.model;

public class SearchContactDTO {

	public static final String TYPE_DECRESCENT = "desc";
	public static final String TYPE_INCRESCENT = "asc";
	
	public Long groupId;
	public Long channelId;
	public Long userId;
	public String filter;
	public String order;
	public int page;
	public int pageSize;
	public String type;
	public boolean isCount;
	
	public void setDesc(){
		type = TYPE_DECRESCENT;
	}
	
	public void setAsc(){
		type = TYPE_INCRESCENT;
	}
}

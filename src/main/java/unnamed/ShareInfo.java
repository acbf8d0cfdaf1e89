/*
 * Serializable share payload whose five string fields are marked @Expose for Gson.
 */
package unnamed;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShareInfo extends BaseModel implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String url;
	@Expose
    public String imageUrl;
	@Expose
	public String description;

	 
}

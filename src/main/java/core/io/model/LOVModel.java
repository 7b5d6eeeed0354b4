package core.io.model;

/**
 * Attribute of an item used as list-of-values key, and the attributes shown as its values.
 */
public class LOVModel {

	private String lovKey;
	/**
	 * Empty until set; calling setLovValues() with no arguments also gives an empty array.
	 */
	private String[] lovValues = new String[0];

	public String getLovKey() {
		return lovKey;
	}

	public void setLovKey(String lovKey) {
		this.lovKey = lovKey;
	}

	public String[] getLovValues() {
		return lovValues;
	}

	public void setLovValues(String... lovValues) {
		this.lovValues = lovValues;
	}
}

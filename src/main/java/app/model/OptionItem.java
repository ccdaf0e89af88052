package app.model;

/**
 * One choice of a recorder setting: the stored value, its label and whether it is chosen.
 */
public class OptionItem {

	private boolean selected;
	private int value;
	private String label;

	public OptionItem(boolean selected, int value, String label) {
		this.selected = selected;
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

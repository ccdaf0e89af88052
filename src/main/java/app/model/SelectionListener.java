/*
 * Callback that receives one chosen position. NotificationGuideDialog passes 0.
 */
package app.model;

public interface SelectionListener {

	void onSelected(int pos);
}

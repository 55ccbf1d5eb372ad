/*
 * Builds a default setup in mode 1 from three items added in fixed order.
 */
package unnamed;

public class DefaultSetupMenu extends SettingsBuilder {
	public DefaultSetupMenu() {
		initialize();
	}
	
	public final void initialize() {
		this.setMode(1);
		this.addItem(new ItemSetting(2))
		.addItem(new QuickAction())
		.addItem(new ItemSetting(1));		
	}
}

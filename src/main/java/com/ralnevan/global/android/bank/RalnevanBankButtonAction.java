package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * Ralnevan Bank Button Action container.
 */
public @PublicAPI class RalnevanBankButtonAction {

	/**
	 * Creates a button defined by the button action 
	 * @param buttonMessage message to display as button text
	 * @param clickAction action to perform when the button has been clicked
	 */
	public RalnevanBankButtonAction(String buttonMessage, IOnButtonClickAction clickAction) {
		this.buttonMessage = buttonMessage;
		this.action = clickAction;
	}
	
	/**
	 * Executes whatever action was defined in this class.
	 */
	public void runAction() {
		// Runs the listener on the caller's thread. A null clickAction throws here rather than at
		// construction.
		action.onButtonClicked();
	}

	/**
	 * @return action message to display
	 */
	public String getMessage() {
		return buttonMessage;
	}
	
	private IOnButtonClickAction action;
	private String buttonMessage;
	
	@PublicAPI public interface IOnButtonClickAction {
		/**
		 * Called when the button has been clicked.
		 */
		public void onButtonClicked();
	}
}

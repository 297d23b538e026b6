/*
 * Captures a LastMsgAdapter and four arguments, then passes them unchanged to its updateItem when
 * run, so the update can be queued and executed later.
 */
package lannebex.mercurio.libcommonbase;

import lannebex.mercurio.basesupport.LastMsgAdapter;

class ActionRunnable implements Runnable {

	private LastMsgAdapter target;
	private int firstArg;
	private String secondArg;
	private int thirdArg;
	private String fourthArg;
	
	ActionRunnable(LastMsgAdapter target, int firstArg, String secondArg,
			int thirdArg, String fourthArg) {
		this.target = target;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
		this.thirdArg = thirdArg;
		this.fourthArg = fourthArg;
	}

	@Override
	public void run() {
		target.updateItem(firstArg, secondArg, thirdArg, fourthArg);
	}

}

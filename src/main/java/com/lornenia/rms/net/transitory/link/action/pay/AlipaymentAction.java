/*
 * Payment action that reuses the shared payment calls and registers its own class name as the
 * module.
 */
package com.lornenia.rms.net.transitory.link.action.pay;

public class AlipaymentAction extends BasePaymentAction {

	public AlipaymentAction() {
		super();
		this.setModule(AlipaymentAction.class.getName());
	}
}

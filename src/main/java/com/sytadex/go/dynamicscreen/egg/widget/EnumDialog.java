/*
 * Names the three dialog kinds: enjoy, feedback and rating.
 */
package com.sytadex.go.dynamicscreen.egg.widget;

/**
 * 一个枚举类，定义三种对话框的取值。
 *
 */
public enum EnumDialog {
	ENJOYDIALOG,
	/**反馈*/
	FEEDBACKDIALOG,
	/**评价我们*/
	RATEDIALOG
}

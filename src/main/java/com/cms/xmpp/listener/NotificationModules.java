/*
 * Keeps one process-wide map from module id to a module's display name and event counter. The
 * singleton is built on first use from the first context passed in; later calls ignore their
 * context. init fills ids 0 to n-1 from the module_name string array resource, then adds a fixed
 * set of ids with their own names. The accessors hand out the shared map and its entries directly.
 */
package com.cms.xmpp.listener;

import android.content.Context;
import android.util.SparseArray;

import com.cms.activity.R;

public class NotificationModules {

	private static NotificationModules nm;
	/**
	 * Static and keyed by module id. SparseArray keeps keys sorted, so keyAt and valueAt walk
	 * modules in ascending id order.
	 */
	private static SparseArray<Module> modules = new SparseArray<Module>();
	private Context context;

	private NotificationModules(Context context) {
		this.context = context;
		init();
	}

	public static synchronized NotificationModules getInstance(Context context) {
		if (nm == null) {
			nm = new NotificationModules(context);
		}
		return nm;
	}

	private void init() {
		String[] moduleNames = context.getResources().getStringArray(
				R.array.module_name);
		for (int i = 0; i < moduleNames.length; i++) {
			Module m = new Module();
			m.moduleName = moduleNames[i];
			m.moduleId = i;
			// Resource entries take keys equal to their array index. If the array has more than 21
			// entries, the fixed ids put below overwrite those positions.
			modules.put(i, m);
		}

		Module m = new Module();
		m.moduleName = "研讨";
		m.moduleId = 23;
		modules.put(23, m);

		Module m2 = new Module();
		m2.moduleName = "商谈";
		m2.moduleId = 29;
		modules.put(29, m2);

		Module m1 = new Module();
		m1.moduleName = "咨询";
		m1.moduleId = 35;
		modules.put(35, m1);

		Module m3 = new Module();
		m3.moduleName = "审批";
		m3.moduleId = 21;
		modules.put(21, m3);

		Module m4 = new Module();
		m4.moduleName = "服务";
		m4.moduleId = 27;
		modules.put(27, m4);

		Module m5 = new Module();
		m5.moduleName = "需要";
		m5.moduleId = 30;
		modules.put(30, m5);

		Module m6 = new Module();
		m6.moduleName = "一起吧";
		m6.moduleId = 32;
		modules.put(32, m6);

		Module m7 = new Module();
		m7.moduleName = "每日一聚";
		m7.moduleId = 31;
		modules.put(31, m7);

		Module m8 = new Module();
		m8.moduleName = "通知";
		m8.moduleId = 43;
		modules.put(43, m8);

		Module m9 = new Module();
		m9.moduleName = "通知";
		m9.moduleId = 41;
		modules.put(41, m9);

		Module m10 = new Module();
		m10.moduleName = "会议";
		m10.moduleId = 48;
		modules.put(48, m10);

		Module m70 = new Module();
		m70.moduleName = "考勤请假审批";
		m70.moduleId = 70;
		modules.put(70, m70);

		Module m71 = new Module();
		m71.moduleName = "考勤出差审批";
		m71.moduleId = 71;
		modules.put(71, m71);

		Module m72 = new Module();
		m72.moduleName = "考勤加班审批";
		m72.moduleId = 72;
		modules.put(72, m72);

		Module m73 = new Module();
		m73.moduleName = "考勤计划审批";
		m73.moduleId = 73;
		modules.put(73, m73);

		Module m74 = new Module();
		m74.moduleName = "考勤请假申请";
		m74.moduleId = 74;
		modules.put(74, m74);

		Module m75 = new Module();
		m75.moduleName = "考勤出差申请";
		m75.moduleId = 75;
		modules.put(75, m75);

		Module m76 = new Module();
		m76.moduleName = "考勤加班申请";
		m76.moduleId = 76;
		modules.put(76, m76);

		Module m77 = new Module();
		m77.moduleName = "考勤计划申请";
		m77.moduleId = 77;
		modules.put(77, m77);
	}

	/**
	 * Returns an empty string for an id with no module.
	 */
	public String getModuleName(int moduleId) {
		return modules.get(moduleId) != null ? modules.get(moduleId).moduleName
				: "";
	}

	/**
	 * Zeroes the event counter of every module, including the fixed ones added after the resource
	 * entries.
	 */
	public void resetEventCount() {
		for (int i = 0; i < modules.size(); i++) {
			valueAt(i).eventCount = 0;
		}
	}

	public Module getModule(int moduleId) {
		return modules.get(moduleId);
	}

	/**
	 * The live shared map, not a copy; changes made through it are seen by every caller.
	 */
	public SparseArray<Module> getModules() {
		return modules;
	}

	public Module valueAt(int index) {
		return modules.valueAt(index);
	}

	public int keyAt(int index) {
		return modules.keyAt(index);
	}

	/**
	 * moduleId matches the key the module is stored under. eventCount starts at 0 and is only
	 * reset here.
	 */
	public static class Module {
		public int moduleId;
		public String moduleName;
		public int eventCount;
	}
}

/*
 * Stand-in for the AppDynamics agent's build marker (the agent is not served by any registry).
 * It only holds the field that the instrumented classes set once when they load.
 */
package com.appdynamics.eumagent.runtime;

public class BuildInfo {
	public static boolean appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d;
}

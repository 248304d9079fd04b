package com.clarkparsia.owlgres;

/**
 * Process-wide switches read during query answering; being static, a change affects every
 * knowledge base at once.
 */
public class DLLContext
{
	// whether query optimization will be used
	private static boolean optimize = true;

	// whether selectivity optimization will be used
	private static boolean selectivity = true;

	public static boolean optimize()
	{
		return optimize;
	}

	public static boolean isEnabledSelOpt()
	{
		return selectivity;
	}

	/**
	 * Turning general optimization on or off also turns selectivity optimization on or off.
	 */
	public static void enableOpt()
	{
		optimize = true;
		selectivity = true;
	}

	public static void disableOpt()
	{
		optimize = false;
		selectivity = false;
	}

	/**
	 * Selectivity can be toggled alone without touching the general optimize flag.
	 */
	public static void enableSelOpt()
	{
		selectivity = true;
	}

	public static void disableSelOpt()
	{
		selectivity = false;
	}
}

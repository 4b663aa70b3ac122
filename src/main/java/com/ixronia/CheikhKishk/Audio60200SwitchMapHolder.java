package com.ixronia.CheikhKishk;

// Lookup tables from enum constants to switch case labels
final class Audio60200SwitchMapHolder
{
	/**
	 * Tables are indexed by ordinal and hold labels from 1 up. A slot left at 0 matches no case,
	 * and reordering the enums keeps the labels stable.
	 */
	static final int[] playbackOrderSwitchMap = new int[PlaylistMode.values().length];
	static final int[] playlistErrorSwitchMap;
	static final int[] switchMap;
	static final int[] repeatModeSwitchMap;

	static 
	{
		// NoSuchFieldError is thrown if the running enum lacks this constant. The slot then stays
		// 0, and the remaining entries are still filled.
		try
		{
			playbackOrderSwitchMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		try
		{
			playbackOrderSwitchMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		playlistErrorSwitchMap = new int[PlaylistStatus.values().length];

		try
		{
			playlistErrorSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		try
		{
			playlistErrorSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		try
		{
			playlistErrorSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		// Labels here are Preparing 1, Stopped 2, Playing 3 and Paused 4.
		switchMap = new int[PlayerState.values().length];

		try
		{
			switchMap[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		try
		{
			switchMap[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		try
		{
			switchMap[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		try
		{
			switchMap[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		repeatModeSwitchMap = new int[RepeatMode.values().length];

		try
		{
			repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		try
		{
			repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}

		try
		{
			repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
			// Ignore
		}
	}
}

/*
 * Stored by constant name in PurchaseManager records, so renaming a constant leaves saved values
 * unreadable.
 */
package com.pelbeza.android.billing;

/**
 * How far a course's content has come on this device: not fetched, zip on disk, or unpacked.
 */
public enum DownloadState
{
	NOT_DOWNLOADED,
	DOWNLOADED,
	UNZIPPED
}

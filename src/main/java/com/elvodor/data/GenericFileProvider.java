/*
 * Imports level 8 questions into the shared questions table with the same keep-new, drop-old swap
 * as the other question importers. The highest key for the level is taken first. New rows are
 * inserted with saved checked counts from MarksController. The old rows are deleted only after the
 * whole array is read, and on a parse failure the new partial rows are deleted instead.
 */
package com.elvodor.data;

import android.support.v4.content.FileProvider;

/**
 * An empty FileProvider subclass; all behaviour comes from the support-library FileProvider.
 */
public class GenericFileProvider extends FileProvider
{
}

package com.dorsafen.squidsodyssey;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The service that downloads the main expansion file.
 */
public class SquidsDownloaderService extends DownloaderService
{
}

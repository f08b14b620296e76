package com.Dordavex.Dordavex.adapter;

/**
 * Type of the adapters' urlvalues fields, which nothing reads yet.
 */
public class xmlcollection {
}

// Stand-in for the Appodeal SDK (ApdInitializationError): the stand-in's initialisation reports none.
package com.appodeal.ads.initializing;

public class ApdInitializationError {
}

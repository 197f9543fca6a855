// Stand-in for an Audience Network ad type under an obfuscated name; the project only names it.
package com.facebook.ads;

public class j {
}

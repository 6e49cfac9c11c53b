// Stand-in for the unserved library MaterialStyledDialogs (com.github.javiersantos): the one
// dialog style the app uses.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON
}

/*
 * Abstract database description: name, version number and table list.
 */
package com.cyveren.lib.db;

import java.util.List;

public abstract class DBConfig {

    public abstract String getName();

    public abstract int getVer();

    public abstract List<Table> getTables();
}

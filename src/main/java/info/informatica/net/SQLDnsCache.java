/*
 * Keeps the IP-to-host-name cache in a JDBC table, dnscache, whose columns are ip, cname and fecha
 * (store time in ms). init loads the driver named by dns.cache.jdbcdriver and connects using the
 * datasource, user and password settings. It creates the table when the metadata search finds
 * none, then prepares the select, replace and delete statements that later calls share. lookup
 * remembers the last IP asked and its result, so a repeated lookup skips the query, and put clears
 * that memory. SQL errors in lookup and put are swallowed.
 */
package info.informatica.net;

import info.informatica.util.CacheException;
import info.informatica.util.DatedContainer;
import info.informatica.util.ObjectCache;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

/**
 * This DNS cache is stored in a SQL Database.
 */
public final class SQLDnsCache extends ObjectCache
{

	protected Connection con;
	protected PreparedStatement stmt_get, stmt_put, stmt_del;
	protected String datasrc, db_user, db_passwd;
	protected long exptime = (long) 120 * 24 * 60 * 60 * 1000; // 120 days expire by default

	private transient String lastip;
	private transient DatedContainer<String> lastdc;

	public SQLDnsCache()
	{
		con = null;
		lastip = null;
		lastdc = null;
		db_user = db_passwd = null;
	}

	public void
	init(final Properties conf)
	throws CacheException
	{
		String s;

		// loads driver
		s = conf.getProperty("dns.cache.jdbcdriver");
		try
		{
			// Loading the class lets a driver that registers itself in a static block become known
			// to DriverManager before getConnection.
			Class.forName(s); // jdbc driver
		}
		catch (ClassNotFoundException e)
		{
			throw new info.informatica.util.CacheException("JDBC_DRIVER_NOT_FOUND");
		}

		// connection settings
		datasrc = conf.getProperty("dns.cache.datasource");
		db_user = conf.getProperty("dns.cache.dbuser");
		db_passwd = conf.getProperty("dns.cache.dbpasswd");

		// gets connection and table
		try
		{
			con = openDbConnection();

			// checks db table exists
			if (!dbExists(con, "dnscache"))
			{
				Statement st = con.createStatement();
				s = "CREATE TABLE IF NOT EXISTS dnscache (ip varchar(15) not null primary key, cname varchar(64), fecha BIGINT)";
				st.execute(s);
				st.close();
			}
			stmt_get = con.prepareStatement("SELECT cname, fecha FROM dnscache WHERE ip = ?");
			// REPLACE INTO overwrites the row that has the same primary key ip, so each IP keeps
			// at most one entry.
			stmt_put = con.prepareStatement("REPLACE INTO dnscache (ip, cname, fecha) VALUES (?, ?, ?)");
			stmt_del = con.prepareStatement("DELETE FROM dnscache WHERE ip = ?");
		}
		catch (SQLException e)
		{
			throw new CacheException(e.getMessage());
		}

		s = conf.getProperty("dns.cache.expire");
		if (s != null)
			setExpireTime(Long.parseLong(s));
	}

	private synchronized Connection
	openDbConnection()
	throws SQLException
	{
		return DriverManager.getConnection(datasrc, db_user, db_passwd);
	}

	private static boolean
	dbExists(final Connection con, final String tablename)
	throws SQLException
	{
		ResultSet rs = con.getMetaData().getTables(null, null, "dnscache", null);
		boolean bo = rs.next();
		rs.close();

		return bo;
	}

	/**
	 * Sets the expiration time for entries in the cache in seconds.
	 * @param t Seconds to expirate entries. (seconds).
	 */
	public void
	setExpireTime(long t)
	{
		// Seconds are turned into milliseconds to match the fecha values, e.g. 3600 becomes
		// 3,600,000.
		this.exptime = 1000l * t;
	}

	/**
	 * @see #lookup(String)
	 */
	public String
	lookupString(final String ip)
	{
		DatedContainer<String> dc = lookup(ip);
		String res;
		if (dc == null)
			res = null;
		else
		{
			res = dc.getObject();
			if (res == null) res = "";
		}
		return res;
	}

	public DatedContainer<String>
	lookup(final String ip)
	{
		DatedContainer<String> res = null;
		ResultSet rs;
		String h = null;
		long t = 0;
		boolean f = false;

		// A repeat of the last IP returns the remembered result, which is null for a remembered
		// miss.
		if (ip.equals(lastip))
			res = lastdc; // same ip
		else
		{
			// The shared prepared statement holds its parameter between setString and
			// executeQuery, so callers lock it to keep lookups from interleaving.
			synchronized (stmt_get) // not thread-safe
			{
				rs = null;
				try
				{
					stmt_get.clearParameters();
					stmt_get.setString(1, ip);
					rs = stmt_get.executeQuery();
					if (rs.next())
					{
						h = rs.getString(1);
						t = rs.getLong(2);
						f = true;
					}
				}
				catch (java.sql.SQLException e)
				{
					// On an SQL error lookup returns null, the same as a miss, and leaves lastip
					// unchanged.
					return res;
				}
				finally
				{
					if (rs != null)
						try
					{
							rs.close();
					}
					catch (Exception e){}
				}
			}

			if (f) // found in cache
			{
				// With the default 120 days, an entry stored 121 days ago is reported as null and
				// not remembered, so the next lookup queries again.
				if (new Date().getTime() - t > exptime)
					res = null;
				else
				{
					lastip = ip; // in cache
					lastdc = res = new DatedContainer<String>(new Date(t), h);
				}
			}
			else
			{
				// A miss is remembered too, so looking up this ip again returns null without a
				// query until another ip is looked up or put.
				lastip = ip; // not in cache
				lastdc = null;
			}
		}
		return res;
	}

	public void
	put(String ip, String name)
	{
		if (ip != null)
			synchronized (con)
		{
			try
			{
				// Clearing lastip makes the next lookup go to the database and see this write.
				lastip = null;
				stmt_put.clearParameters();
				stmt_put.setString(1, ip);
				stmt_put.setString(2, name);
				stmt_put.setLong(3, (new Date()).getTime());
				stmt_put.executeUpdate();
			}
			catch (SQLException wtf){}
		}
	}

	public synchronized void
	put(String ip, DatedContainer<String> dc)
	{
		// Only the name is stored; the container's date is replaced by the current time in the
		// other put.
		put(ip, dc.getObject());
	}

	public synchronized void
	close()
  throws CacheException
	{
		try
		{
			if (stmt_get != null)
				stmt_get.close();
			if (stmt_put != null)
				stmt_put.close();
			if (stmt_del != null)
				stmt_del.close();
		}
		catch (SQLException x){}
		synchronized (con)
		{
			if (con != null)
				try
			{
					con.close();
			}
			catch (Exception e){}
		}
	}
}

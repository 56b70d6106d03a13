/*
 * Registers a connection pool's management bean with the JVM's platform MBean server so that the
 * pool can be inspected through JMX.
 */
package lu.solronix.util.pooljmx;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import lu.solronix.util.pool.ConnectionPoolImplMBean;

public class PoolJmx {

	private MBeanServer mbs=null;

	public final void expose(ConnectionPoolImplMBean cpm,String name)throws MalformedObjectNameException, InstanceAlreadyExistsException,MBeanRegistrationException, NotCompliantMBeanException {
		mbs = ManagementFactory.getPlatformMBeanServer();

		// For the name "A" the object name becomes ConnectionPool:name=ConnectionPool-A;
		// registering the same name twice throws InstanceAlreadyExistsException.
		String oname="ConnectionPool:name=ConnectionPool-"+name;
		ObjectName poolName = new ObjectName(oname);
		mbs.registerMBean(cpm, poolName);

	}




}

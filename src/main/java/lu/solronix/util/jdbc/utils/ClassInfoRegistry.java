package lu.solronix.util.jdbc.utils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lu.solronix.util.jdbc.annotation.Column;
import lu.solronix.util.jdbc.annotation.NoAutoMapping;
import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

/**
 * repository/directory for class properties, as so as reflection performance is not so slow
 * 
 */
public final class ClassInfoRegistry
{
	private static final Logger log = LoggingHelper.getBdlLogger(ClassInfoRegistry.class);

	/**
	 * One entry per bean class, never removed.
	 */
	private static Map<Class, SetterInfo[]> classInfoCache = new ConcurrentHashMap<Class, SetterInfo[]>(
			50, .75F, 2);

	public static SetterInfo[] getCachedInfo(Class clazz)
	{
		SetterInfo[] setterInfos = classInfoCache.get(clazz);

		if (setterInfos == null)
		{
			// Built without a lock. Two threads may both build the array, and the re-read below
			// keeps an entry already stored.
			SetterInfo[] newInfos = createClassInfo(clazz);

			// if anything came since, prefer that
			setterInfos = classInfoCache.get(clazz);
			if (setterInfos == null)
			{
				classInfoCache.put(clazz, newInfos);
				setterInfos = newInfos;
			}
		}
		// A copy is returned because BeanConverter nulls entries while matching. The copy is
		// shallow, so the SetterInfo objects themselves are shared.
		return setterInfos.clone();
	}
    
	private static SetterInfo[] createClassInfo(Class clazz)
	{
		PropertyDescriptor[] propertyDesc = getPropertyDescriptors(clazz);
		List<SetterInfo> setterInfoList = new ArrayList<SetterInfo>();
		for (int i = 0; i < propertyDesc.length; i++)
		{
			PropertyDescriptor prop = propertyDesc[i];
			// exclut les propriétés sans accesseur d'écriture
			Method setMethod = prop.getWriteMethod();

			// Properties with no setter are skipped. For example, the "class" property that comes
			// from getClass().
			if (setMethod != null)
			{
				// shall field be ignored
				NoAutoMapping annotationNoMapping = setMethod.getAnnotation(NoAutoMapping.class);

				if (annotationNoMapping == null)
				{
					// check if field is annotated by Column
					Column annotationColumn = setMethod.getAnnotation(Column.class);

					if (annotationColumn != null)
					{
						// column name is the one specified in the annotation
						String columnName = annotationColumn.value();

						setterInfoList.add(new SetterInfo(setMethod, columnName));
					}
					else
					{
						// if no column annotation, read property name
						setterInfoList.add(new SetterInfo(setMethod, prop.getName()));
					}
				}
			} // if setMethod
		} // for props
		return setterInfoList.toArray(new SetterInfo[setterInfoList.size()]);
	}

	
	private static PropertyDescriptor[] getPropertyDescriptors(Class<?> clazz)
	{
		BeanInfo beanInfo = null;
		try
		{
			beanInfo = Introspector.getBeanInfo(clazz);
		}
		catch (IntrospectionException e)
		{
			String msg = "Bean introspection failed on :" + clazz.getName();
			log.error(msg, e);
			// The checked exception becomes an unchecked one. The cause appears only in the log.
			throw new UnsupportedOperationException(msg);
		}
		return beanInfo.getPropertyDescriptors();
	}
}

/*
 * Stand-in for ZK Spring's org.zkoss.spring.jpa.BasicDAO (not served by any registry):
 * the members the LANTANIX DAOs call, done on the JPA EntityManager that Spring injects.
 * Positional parameters ("?") are bound from 1, named ones (":name") from a map.
 */
package org.zkoss.spring.jpa;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;

public class BasicDAO {
	@PersistenceContext
	private EntityManager entityManager;

	public EntityManager getEntityManager() {
		return entityManager;
	}

	@SuppressWarnings("rawtypes")
	public List find(String query, Object... args) {
		return positional(query, args).getResultList();
	}

	@SuppressWarnings("rawtypes")
	public List find(String query, int first, int max, Map<String, ?> params) {
		Query q = named(query, params).setFirstResult(first);
		if (max >= 0)
			q.setMaxResults(max);
		return q.getResultList();
	}

	public <T> T find(Class<T> clazz, Object id) {
		T ret = entityManager.find(clazz, id);
		if (ret == null)
			throw new EntityNotFoundException(clazz.getSimpleName() + " " + id + " not found");
		return ret;
	}

	@SuppressWarnings("rawtypes")
	public List findAll(Class<?> clazz) {
		return find("select e from " + clazz.getSimpleName() + " e");
	}

	@SuppressWarnings("unchecked")
	public <T> T findSingle(String query, Object... args) {
		return (T) first(positional(query, args).setMaxResults(1).getResultList());
	}

	@SuppressWarnings("unchecked")
	public <T> T findSingle(String query, Map<String, ?> params) {
		return (T) first(named(query, params).setMaxResults(1).getResultList());
	}

	@Transactional
	public void persist(Object entity) {
		entityManager.persist(entity);
	}

	@Transactional
	public <T> T merge(T entity) {
		return entityManager.merge(entity);
	}

	@Transactional
	public void remove(Class<?> clazz, Object id) {
		entityManager.remove(find(clazz, id));
	}

	private Query positional(String query, Object[] args) {
		Query q = entityManager.createQuery(query);
		for (int i = 0; args != null && i < args.length; i++)
			q.setParameter(i + 1, args[i]);
		return q;
	}

	private Query named(String query, Map<String, ?> params) {
		Query q = entityManager.createQuery(query);
		if (params != null)
			for (Map.Entry<String, ?> e : params.entrySet())
				q.setParameter(e.getKey(), e.getValue());
		return q;
	}

	private static Object first(List<?> list) {
		return list.isEmpty() ? null : list.get(0);
	}
}

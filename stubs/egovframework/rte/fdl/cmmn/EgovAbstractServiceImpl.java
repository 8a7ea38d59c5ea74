package egovframework.rte.fdl.cmmn;

/**
 * Stand-in for the eGovernment framework's base class of service implementations, which no
 * reachable registry serves. The project's services extend it and call none of its members.
 */
public abstract class EgovAbstractServiceImpl {
}

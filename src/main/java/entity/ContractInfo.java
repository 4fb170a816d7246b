package entity;

/**
 * One futures contract of the contract list topic (73); its code and underlyings are kept in the
 * quote store's maps beside it.
 */
public class ContractInfo {
}

package com.solrafen.snappii.values;

import java.io.Serializable;

public class SCardInputValue extends SValue {
    private static final long serialVersionUID = 1L;

    public static class CreditCard implements Serializable {
        private static final long serialVersionUID = 1L;

        private String number;
        private String expMonth;
        private String expYear;
        private String cvc;
        private String cardholderName;
        private String addressLine1;
        private String addressLine2;
        private String addressCity;
        private String addressState;
        private String addressCountry;
        private String addressZip;
        private String brand;
        /** The card's id at Stripe when it is a saved card. */
        private String cardId;

        public String getNumber() {
            return number;
        }

        public CreditCard setNumber(String number) {
            this.number = number;
            return this;
        }

        public String getExpMonth() {
            return expMonth;
        }

        public String getExpYear() {
            return expYear;
        }

        public String getCvc() {
            return cvc;
        }

        public String getCardholderName() {
            return cardholderName;
        }

        public String getBrand() {
            return brand;
        }

        public String getCardId() {
            return cardId;
        }

        public CreditCard setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public CreditCard setExpMonth(String expMonth) {
            this.expMonth = expMonth;
            return this;
        }

        public CreditCard setExpYear(String expYear) {
            this.expYear = expYear;
            return this;
        }

        public CreditCard setCvc(String cvc) {
            this.cvc = cvc;
            return this;
        }

        public CreditCard setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
            return this;
        }

        public CreditCard setAddressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
            return this;
        }

        public CreditCard setAddressLine2(String addressLine2) {
            this.addressLine2 = addressLine2;
            return this;
        }

        public CreditCard setAddressCity(String addressCity) {
            this.addressCity = addressCity;
            return this;
        }

        public CreditCard setAddressState(String addressState) {
            this.addressState = addressState;
            return this;
        }

        public CreditCard setAddressCountry(String addressCountry) {
            this.addressCountry = addressCountry;
            return this;
        }

        public CreditCard setAddressZip(String addressZip) {
            this.addressZip = addressZip;
            return this;
        }

        public CreditCard setBrand(String brand) {
            this.brand = brand;
            return this;
        }
    }

    private CreditCard creditCard;

    public SCardInputValue(String controlId) {
        super(controlId);
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
        setEmpty(creditCard == null);
    }
}
